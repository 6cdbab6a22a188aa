package com.dj.qinxian.retention;

import java.util.ArrayList;
import java.util.List;

/** The books the retention pop recommends, with its title. */
public class RetentionRecommendData {
    public String title;
    public List<String> bookIds = new ArrayList<>();
}
