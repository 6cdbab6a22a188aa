/*
 * Stores elements in a circular array whose length is always a power of two, so every index wraps
 * with "& (length - 1)" instead of a modulo. head is the slot of the first element and tail is the
 * slot after the last one. Nulls are rejected on insert, so a null slot at head means the deque is
 * empty. Each add that makes tail meet head doubles the array at once, so the array is never left
 * full and head == tail only when the deque is empty.
 */
package com.torbedor.iReader.networkDiagnose.task;

/**
 * 双端队列
 */
public class ArrayDeque<E> {
    /**
     * Backing array. Its length must stay a power of two for the index masks to work.
     */
    private transient Object[] elements;

    private transient int head;

    private transient int tail;

    private static final int MIN_INITIAL_CAPACITY = 8;

    /**
     * Rounds up to the next power of two strictly above numElements, with a minimum of 8. For
     * example, 10 (1010b) smears to 15 (1111b) and becomes 16, and 8 also becomes 16. Past 2^30
     * the increment overflows to a negative value, and the shift brings it back to 2^30.
     */
    private void allocateElements(int numElements) {
        int initialCapacity = MIN_INITIAL_CAPACITY;
        // Find the best power of two to hold elements.
        // Tests "<=" because arrays aren't kept full.
        if (numElements >= initialCapacity) {
            initialCapacity = numElements;
            initialCapacity |= (initialCapacity >>> 1);
            initialCapacity |= (initialCapacity >>> 2);
            initialCapacity |= (initialCapacity >>> 4);
            initialCapacity |= (initialCapacity >>> 8);
            initialCapacity |= (initialCapacity >>> 16);
            initialCapacity++;

            if (initialCapacity < 0) {   // Too many elements, must back off
                initialCapacity >>>= 1;// Good luck allocating 2 ^ 30 elements
            }
        }
        elements = new Object[initialCapacity];
    }

    /**
     * Called only when an add has made head equal tail, that is, when the array is full. With n =
     * 8 and head = 5, slots 5..7 go to 0..2 and slots 0..4 go to 3..7, leaving head at 0 and tail
     * at 8.
     */
    private void doubleCapacity() {
        int p = head;
        int n = elements.length;
        int r = n - p; // number of elements to the right of p
        int newCapacity = n << 1;
        if (newCapacity < 0) {
            throw new IllegalStateException("Sorry, deque too big");
        }
        Object[] a = new Object[newCapacity];
        System.arraycopy(elements, p, a, 0, r);
        System.arraycopy(elements, 0, a, r, p);
        elements = a;
        head = 0;
        tail = n;
    }

    /**
     * Constructs an empty array deque with an initial capacity
     * sufficient to hold 16 elements.
     */
    public ArrayDeque() {
        elements = new Object[16];
    }

    public boolean offer(E e) {
        return offerLast(e);
    }

    public boolean offerFirst(E e) {
        addFirst(e);
        return true;
    }

    public boolean offerLast(E e) {
        addLast(e);
        return true;
    }

    public E pollFirst() {
        int h = head;
        @SuppressWarnings("unchecked")
        E result = (E) elements[h];
        // Element is null if deque empty
        if (result == null) {
            return null;
        }
        elements[h] = null;     // Must null out slot
        head = (h + 1) & (elements.length - 1);
        return result;
    }

    public E pollLast() {
        // With tail 0 and length 8, (0 - 1) & 7 wraps the index to 7, the last slot.
        int t = (tail - 1) & (elements.length - 1);
        @SuppressWarnings("unchecked")
        E result = (E) elements[t];
        if (result == null) {
            return null;
        }
        elements[t] = null;
        tail = t;
        return result;
    }

    public E poll() {
        return pollFirst();
    }

    public void addLast(E e) {
        if (e == null) {
            throw new NullPointerException("e == null");
        }
        elements[tail] = e;
        if ((tail = (tail + 1) & (elements.length - 1)) == head) {
            doubleCapacity();
        }
    }

    public void addFirst(E e) {
        if (e == null) {
            throw new NullPointerException("e == null");
        }
        elements[head = (head - 1) & (elements.length - 1)] = e;
        if (head == tail) {
            doubleCapacity();
        }
    }

    public int size() {
        // The mask also turns a wrapped negative difference into the count. With length 16, head
        // 14 and tail 2, (2 - 14) & 15 gives 4.
        return (tail - head) & (elements.length - 1);
    }

    public ArrayDeque(int numElements) {
        allocateElements(numElements);
    }
}
