package com.torbedor.iReader.read.task;

/**
 * The new user's seven-day reading task as the server sends it (user_new_seven_reading_task):
 * read time_config minutes (time_config_unit 0) or seconds, for read_num cash (reward_type 1) or
 * coins.
 */
public class NewUserReadTask {
    public int time_config;
    public int time_config_unit;
    public double read_num;
    public int reward_type;
    public int open_book_num;

    @Override
    public String toString() {
        return "NewUserReadTask{time_config=" + time_config + ", time_config_unit=" + time_config_unit + ", read_num=" + read_num
                + ", reward_type=" + reward_type + ", open_book_num=" + open_book_num + "}";
    }
}
