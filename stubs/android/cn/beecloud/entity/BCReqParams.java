package cn.beecloud.entity;

/**
 * Stand-in for the BeeCloud billing SDK's request parameters (see cn.beecloud.BCPay): the payment
 * channels the app names.
 */
public class BCReqParams {

    public enum BCChannelTypes {
        WX_APP,
        ALI_APP
    }
}
