/*
 * Declares an empty public class with no fields or methods.
 */
package game.script.dogAnother.utils;

public class RetrofitUtils {
}
