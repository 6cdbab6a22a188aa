/*
 * Orders cloud items for album lists, and takes the sort key from the type of the owning
 * SortAlbumsTask.
 */
package com.dj.qinxian.cloudbook2;

import com.torbedor.iReader.cloud3.vo.CloudItem;

import java.util.Comparator;

class AlbumComparator implements Comparator<CloudItem> {

    final SortAlbumsTask task;

    AlbumComparator(SortAlbumsTask task) {
        this.task = task;
    }

    @Override
    public int compare(CloudItem o1, CloudItem o2) {
        if (task.type != 0) {
            return o1.getPinYin().compareTo(o2.getPinYin());
        } else {
            // Type 0 sorts by time, newest first: items with times 5 and 9 put the 9 item first.
            return o1.getTime() > o2.getTime() ? -1 : (o1.getTime() < o2.getTime() ? 1 : 0);
        }
    }

}
