/*
 * Serializable points summary whose counts (total, consumed, temporarily held and available) are
 * all kept as strings, alongside the reply code, message and a state.
 */
package cn.quatevia.object;

import java.io.Serializable;

/**
 * 我的积分
 */
public class MyPoints implements Serializable{
    private static final long serialVersionUID = -2235242616993837761L;
    public String returnCode;
    public String returnMsg;
    public String acc_point;//积分总数
    public String buy_point;//消耗积分数量
    public String frozen_point;//暂扣积分数量
    public String point;//可用积分数量
    public String state;



}
