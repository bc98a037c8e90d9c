/*
 * Plain data holder of two int amounts, money and realMoney.
 */
package com.TelnoFen.node.bean;

public class RetUserMoney {
    public int money;
    public int realMoney;
}
