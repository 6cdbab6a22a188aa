package com.dj.qinxian.voice;

import com.torbedor.iReader.voice.entity.Relation;

/** The links of a book to its related editions (audio, fine), as they come to whoever listens. */
public class RelationManager {

    /** Hears a book's relation when it is known. */
    public interface OnRelationListener {
        void onRelation(Relation relation);
    }
}
