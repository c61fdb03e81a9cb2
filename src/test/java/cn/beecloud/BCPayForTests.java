package cn.beecloud;

/** Test-side switch of the BeeCloud stand-in's paid answer. */
public final class BCPayForTests {
    public static void answerPaid(boolean paid) {
        BCPay.answerPaidForTests = paid;
    }
}
