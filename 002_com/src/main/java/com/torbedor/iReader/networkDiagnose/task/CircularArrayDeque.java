package com.torbedor.iReader.networkDiagnose.task;

/**
 * Double ended queue backed by a circular array whose length is always a power of 2.
 *
 * <p>Null elements are prohibited. The capacity doubles when the array becomes full.
 *
 * <p>Note that this implementation is not synchronized.
 *
 * @param <E> element type
 *
 */
public class CircularArrayDeque<E> {

    /** The minimum capacity that we'll use for a newly created deque.
     *  Must be a power of 2. */
    private static final int MIN_INITIAL_CAPACITY = 8;

    // ******  Array allocation and resizing utilities ******

    /**
     * Allocates empty array to hold the given number of elements.
     *
     * @param numElements  the number of elements to hold
     */
    private void allocateElements(int numElements) {
        int initialCapacity = MIN_INITIAL_CAPACITY;
        // Find the best power of two to hold elements.
        if (numElements >= initialCapacity) {
            initialCapacity = numElements;
            // Copies the highest set bit into every lower bit, then adds 1. The result is the next
            // power of two strictly above numElements: 10 gives 1111b = 15, then 16. Exactly 8
            // gives 16 as well, because a full array triggers doubling, so one slot must stay
            // free.
            initialCapacity |= (initialCapacity >>>  1);
            initialCapacity |= (initialCapacity >>>  2);
            initialCapacity |= (initialCapacity >>>  4);
            initialCapacity |= (initialCapacity >>>  8);
            initialCapacity |= (initialCapacity >>> 16);
            initialCapacity++;

            // From 2^30 upward the increment overflows to 2^31 (negative), so capacity backs off
            // to 2^30.
            if (initialCapacity < 0)   // Too many elements, must back off
                initialCapacity >>>= 1;
        }
        elements = (E[]) new Object[initialCapacity];
    }

    /**
     * Doubles the capacity of this deque.  Call only when full, i.e.,
     * when head and tail have wrapped around to become equal.
     */
    private void doubleCapacity() {
        int p = head;
        int n = elements.length;
        // The head..end run is copied first, then the wrapped 0..head part, so the order is kept.
        // With n=8 and head=5, slots 5-7 go to 0-2 and slots 0-4 go to 3-7; then head=0 and
        // tail=8.
        int r = n - p; // number of elements to the right of p
        int newCapacity = n << 1;
        if (newCapacity < 0)
            throw new IllegalStateException("Sorry, deque too big");
        Object[] a = new Object[newCapacity];
        System.arraycopy(elements, p, a, 0, r);
        System.arraycopy(elements, 0, a, r, p);
        elements = (E[])a;
        head = 0;
        tail = n;
    }

    // The circular array. Length is always a power of 2.
    private transient E[] elements;
    // The next index at which to remove an element.
    private transient int head;

    // The next index at which to add an element.
    private transient int tail;

    /**
     * Constructs an empty deque with an initial capacity
     * sufficient to hold the specified number of elements.
     *
     * @param numElements lower bound on initial capacity of the deque.
     */
    public CircularArrayDeque(int numElements) {
        allocateElements(numElements);
    }

    /**
     * Constructs an empty array deque with an initial capacity
     * sufficient to hold 16 elements.
     */
    public CircularArrayDeque() {
        // 16 is a power of two, which the index masks depend on.
        elements = (E[]) new Object[16];
    }

    /**
     * Inserts the specified element at the end of the deque.
     *
     * @param e the element to insert
     */
    public void addLast(E e) {
        if (e == null) throw new NullPointerException("e == null");
        elements[tail] = e;
        // Masking wraps the index because the length is a power of two: with length 8, tail 7
        // becomes 8&7 = 0. Doubling as soon as tail meets head means head==tail can only mean
        // empty.
        if ( (tail = (tail + 1) & (elements.length - 1)) == head)doubleCapacity();
    }

    /**
     * Retrieves and removes the first element of this deque, or returns {@code null}
     * if this deque is empty. Same as {@link #pollFirst pollFirst}.
     *
     * @return the first element, or {@code null} if the deque is empty
     */
    public E removeFirst() {
        return pollFirst();
    }

    /**
     * Inserts the specified element at the end of the deque.
     */
    public boolean offerLast(E e) {
        addLast(e);
        return true;
    }

    /**
     * Inserts the specified element at the front of this deque.
     */
    public boolean add(E e) {
        addFirst(e);
        return true;
    }

    /**
     * Inserts the specified element at the tail of the queue represented by this deque (in other words, at the last element of this
     * deque). This method is equivalent to {@link #addLast}.
     */
    public boolean offer(E e) {
        return offerLast(e);
    }


    /**
     * Inserts the specified element at the front of this deque.
     *
     * @param e the element to add
     */
    public void addFirst(E e) {
        if (e == null) throw new NullPointerException("e == null");
        // Wraps below zero. With length 8, head 0 becomes -1&7 = 7, the last slot.
        head = (head - 1) & (elements.length - 1);
        elements[head] = e;
        if (head == tail)doubleCapacity();
    }

    /**
     * Returns the number of elements in this deque.
     *
     * @return the number of elements in this deque
     */
    public int size() {
        // Stays correct after wraparound. With length 8, head 6 and tail 2: (2-6)&7 = 4.
        return (tail - head) & (elements.length - 1);
    }

    /**
     * Retrieves and removes the first element of this deque, or returns {@code null} if this deque is empty.
     */
    public E pollFirst() {
        int h = head;
        // The empty check depends on nulls being rejected on insert and on removed slots being
        // cleared.
        E result = elements[h];
        // Element is null if deque empty
        if (result == null)
            return null;
        // Leaving the reference would make an empty slot look occupied and keep the object
        // reachable.
        elements[h] = null;     // Must null out slot
        head = (h + 1) & (elements.length - 1);
        return result;
    }

    /**
     * Retrieves and removes the last element of this deque, or
     * returns {@code null} if this deque is empty.
     */
    public E pollLast() {
        // A tail of 0 wraps to the last slot, like in addFirst.
        int t = (tail - 1) & (elements.length - 1);
        E result = elements[t];
        if (result == null)
            return null;
        elements[t] = null;
        tail = t;
        return result;
    }
}
