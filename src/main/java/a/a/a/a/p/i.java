package a.a.a.a.p;

public class i {

    /**
     * True for null or empty text.
     */
    public static boolean a(String str) {
        return str == null || str.length() == 0;
    }
}
