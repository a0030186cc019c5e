/*
 * Collects static text helpers: a test that treats null and the word "null" as empty, highlighting
 * of every occurrence of a word through spans, byte-size and elapsed-day formatting, and a
 * horizontal gradient shader for a TextView. The two shorter lightText overloads delegate to the
 * full one, with underline and click turned off. OverScanTask formats its logged totals through
 * formatSiza.
 */
package game.script.dogAnother.utils;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

	public static boolean isEmpty(String str) {
        // The literal word null in any letter case counts as empty, e.g. "Null" returns true,
        // while a whitespace-only string returns false.
        if (str == null || str.length() == 0 || "NULL".equalsIgnoreCase(str) || "null".equalsIgnoreCase(str)) {
            return true;
        } else {
            return false;
        }
    }

	public static SpannableStringBuilder lightText(Context ctx,
			CharSequence text, String word, int colorId) {
		return lightText(ctx, text, word, colorId, false, false, 0, null);
	}

	public static SpannableStringBuilder lightText(Context ctx, CharSequence text,
			String word, int colorId, boolean isBold, int size) {
		return lightText(ctx, text, word, colorId, isBold, false, size, null);
	}

	public static SpannableStringBuilder lightText(Context ctx, CharSequence text,
			String word, int colorId, boolean isBold, boolean isUnderline,
			int size, View.OnClickListener listener) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		// word is quoted, so characters like "." or "(" match literally.
		Pattern p = Pattern.compile(Pattern.quote(word));
		// The matcher scans the builder itself; adding spans does not change its characters, so
		// match positions stay valid while spans are set inside the loop.
		Matcher m = p.matcher(builder);
		while (m.find()) {
			// colorId is treated as a color resource id and resolved again for each match.
			builder.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(
					colorId)), m.start(), m.end(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			if (isBold) {
				builder.setSpan(new StyleSpan(Typeface.BOLD), m.start(), m.end(),
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			if (isUnderline) {
				builder.setSpan(new UnderlineSpan(), m.start(), m.end(),
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			// AbsoluteSizeSpan(int) takes pixels; a size of 0 or less leaves the text size
			// unchanged.
			if (size > 0) {
				builder.setSpan(new AbsoluteSizeSpan(size), m.start(), m.end(),
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			// The click only fires if the caller gives the TextView a movement method such as
			// LinkMovementMethod.
			if (listener != null) {
				builder.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View view) {
						listener.onClick(view);
					}
				}, m.start(), m.end(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}
		}
		return builder;
	}


	/**
	 * 文件大小格式化
	 */
	public static String formatSiza(long size){
		// Units step by 1024 and keep one decimal place, so 500 gives "500.0 B", 1536 gives "1.5
		// KB" and 1048576 gives "1.0 MB".
		DecimalFormat format = new DecimalFormat("#.0");
		String result = "";
		// Zero and negative sizes both render as "0 B".
		if(size <= 0){
			result = "0 B";
		}else if(size < 1024L){
			result = format.format(size)+" B";
		}else if(size < 1048576L){
			result = format.format(size * 1.0f/1024L)+" KB";
		}else if(size < 1073741824L){
			result = format.format(size * 1.0f/1048576L)+" MB";
		}else {
			result = format.format(size * 1.0f/1073741824L)+" G";
		}
		return result;
	}

	public static long formatSizaForMB(long size){
		// Rounds to the nearest whole MB of 1048576 bytes, e.g. 1572864 bytes is 1.5 MB and rounds
		// to 2.
		return Math.round(size* 1.0f/1048576L);
	}

	/**
	 * 该方法用于传入一个毫秒数，返回该毫秒数距离当前时刻相差的天数
	 */
	public static String getTimeAgo(long millis) {
		// Values below 10^12 are read as seconds and scaled to milliseconds, e.g. 5 becomes 5000.
		if (millis < 1000000000000L) {
			millis *= 1000;
		}

		long now = System.currentTimeMillis();
		// Times in the future and non-positive input return the unknown-time text instead of a day
		// count.
		if (millis > now || millis <= 0) {
			return "未知时间";
		}

		final long diff = now - millis;
		// Any gap under one day still reports 1 day; longer gaps count whole days, truncated, so
		// 2.9 days gives "2 天".
		if (diff < DateUtils.DAY_IN_MILLIS) {
			return  "1 " + "天";
		}
		return diff / DateUtils.DAY_IN_MILLIS + " " + "天";
	}


	public static void setGradientFont(TextView tv, int startColorValue, int endColorValue) {
		// 设置字形状渲染
		// 获取TextView的宽度
		float width = tv.getPaint().getTextSize() * tv.getText().length();
		// 整体渐变（x轴方向渐变）
		// LinearGradient(float x0, float y0, float x1, float y1, int color0,
		// int color1, TileMode tile) x0,y0,x1,y1是渐变的坐标点
		// 获得X轴的渐变位图
		LinearGradient linearGradient = new LinearGradient(0, 0, width, 0, startColorValue, endColorValue, Shader.TileMode.REPEAT);
		// 设置
		tv.getPaint().setShader(linearGradient);
		// 刷新
		tv.invalidate();
	}

}
