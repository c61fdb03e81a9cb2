/*
 * Wallet response as parsed by Gson: balance, withdrawal fee rate and the bank account details,
 * next to the shared error fields.
 */
package com.dorrivik.xiangxianshangchengpartner.bean;

import com.dorrivik.xiangxianshangchengpartner.http.BaseBean;

/**
 * 描述：我的钱包返回的数据
 */
public class WalletBean extends BaseBean {

    private String balance;    //余额
    /**
     * Balance and rate are text and must be parsed before any arithmetic.
     */
    private String proportion; //提现费率
    private String bankName;   //开户银行
    private String username;   //开户人姓名
    private String account;    //开户账号

    public String getBalance() {
        return balance;
    }

    public String getProportion() {
        return proportion;
    }

    public String getBankName() {
        return bankName;
    }

    public String getUsername() {
        return username;
    }

    public String getAccount() {
        return account;
    }
}
