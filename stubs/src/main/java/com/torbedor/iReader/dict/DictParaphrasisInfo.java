// Stands in for the dictionary plugin (plugin_dict), which cannot be had: a word's entry. A Chinese
// word has readings (CC), an English one pronunciations and meanings by part of speech (Ybs).
package com.torbedor.iReader.dict;

public class DictParaphrasisInfo {

    /** One reading of a Chinese word: its pinyin, meanings and the example of each. */
    public static class CCSpell {
        public String mSpell;
        public String[] mMeans;
        public String[] mWords;
        public String mPhrase;
        public String mAntonym;
        public String mSynonym;
        public String mUsage;
        public String mSentences;
    }

    public static class CCMeanInfo {
        public CCSpell[] mSpells;
    }

    /** The meanings of one part of speech. */
    public static class DictCxsInfo {
        public String mCx;
        public String[] mJxs;
    }

    /** An English word's pronunciations (UK, US, common) and meanings. */
    public static class DictYbsInfo {
        public String mDjFy;
        public String mKkFy;
        public String mCoFy;
        public DictCxsInfo[] mCxsInfo;
    }

    /** An English word's inflected forms. */
    public static class DictBxInfo {
        public String mPast;
        public String mIng;
        public String mDone;
        public String mThird;
        public String mPl;
    }

    public CCMeanInfo mCCInfo;
    public CCMeanInfo[] mCCInfos;
    public DictYbsInfo[] mYbsInfos;
    public DictBxInfo mBxInfo;
}
