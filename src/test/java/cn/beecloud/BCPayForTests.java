package cn.beecloud;

/** Test-side switch of the BeeCloud stand-in's paid answer, and the amount it was last asked for. */
public final class BCPayForTests {
    public static void answerPaid(boolean paid) {
        BCPay.answerPaidForTests = paid;
    }

    public static int lastBillTotalFee() {
        return BCPay.lastPayParamsForTests.billTotalFee;
    }
}
