package com.dj.qinxian.readtask;

/** Where the reader stands in the reading-gold task: the stage reached and the coins it pays. */
public class ReadGoldStage {
    public final int stage;
    public final int coins;

    public ReadGoldStage(int stage, int coins) {
        this.stage = stage;
        this.coins = coins;
    }

    /** Another stage was reached, or it pays otherwise. */
    public boolean isChanged(ReadGoldStage other) {
        return other == null || other.stage != stage || other.coins != coins;
    }
}
