/*
 * getWeatherIcon returns 0 for every input, including null.
 */
package game.script.dogAnother.utils;

public class WeatherUtils {

	public static int getWeatherIcon(String weather) {
		return 0;
	}

}
