/*
 * Stand-in for the SMS billing service. It sends nothing and answers unpaid: send returns false
 * every time.
 */
package unnamed;

public class SmsSender {

    public static boolean send(String number, String command, String text) {
        return false;
    }
}
