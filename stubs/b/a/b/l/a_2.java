package b.a.b.l;

/**
 * Stand-in for the Alipay SDK (not served here): the result of a payment started from a web page.
 */
public class a_2 {

    private final String returnUrl;

    public a_2(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    /** The URL the page should load after the payment, or null. */
    public String b() {
        return returnUrl;
    }
}
