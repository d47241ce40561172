package com.bririvio.personal.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

/**
 * Builds text whose consecutive pieces each get their own colour.
 */
public class TextColorUtil  {
	/**
	 * 
	 * @param context
	 * 		Activity Context
	 * @param FText
	 * 		First Text
	 * @param FColor
	 * 		First Text Color
	 * @param SText
	 * 		Second Text
	 * @param SColor
	 * 		Second Text Color
	 * @return
	 * 		Return SpannableStringBuilder Type
	 */
	public static SpannableStringBuilder setTwoTextColor(Context context, String FText, int FColor, String SText, int SColor) {
		String str = FText+SText;
		SpannableStringBuilder builder = new SpannableStringBuilder(str);
		// FColor is a colour resource id, not a colour value.
		ForegroundColorSpan fcs1 = new ForegroundColorSpan(context.getResources().getColor(FColor));
		// Exclusive-inclusive makes text inserted at a piece's end take that piece's colour.
		builder.setSpan(fcs1, 0, FText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		ForegroundColorSpan fcs2 = new ForegroundColorSpan(context.getResources().getColor(SColor));
		builder.setSpan(fcs2, FText.length(), str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return builder;
	}
	
	/**
	 * 
	 * @param context
	 * 		Activity Context
	 * @param FText
	 * 		First Text
	 * @param FColor
	 * 		First Text Color
	 * @param SText
	 * 		Second Text
	 * @param SColor
	 * 		Second Text Color
	 * @param TText
	 * 		Third Text
	 * @param TColor
	 * 		Third Text Color
	 * @return
	 * 		Return SpannableStringBuilder Type
	 */
	public static SpannableStringBuilder setThirdTextColor(Context context, String FText, int FColor, String SText, int SColor, String TText, int TColor) {
		String str = FText+SText+TText;
		SpannableStringBuilder builder = new SpannableStringBuilder(str);
		ForegroundColorSpan fcs1 = new ForegroundColorSpan(context.getResources().getColor(FColor));
		builder.setSpan(fcs1, 0, FText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		ForegroundColorSpan fcs2 = new ForegroundColorSpan(context.getResources().getColor(SColor));
		// The middle span covers exactly SText; for "ab","c","de" it is 2 to 3.
		builder.setSpan(fcs2, FText.length(), FText.length()+SText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		ForegroundColorSpan fcs3 = new ForegroundColorSpan(context.getResources().getColor(TColor));
		builder.setSpan(fcs3, FText.length()+SText.length(), str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return builder;
	}
}
