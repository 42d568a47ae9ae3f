/*
 * result tells whether the query worked; recommenders holds each invite's data as JSON text.
 */
package com.talviria.invite;

import java.util.List;

/**
 * 邀请者信息：每个邀请附带的数据
 */
public class GetRecommenderResult {
    public boolean result;
    public List<String> recommenders;
}
