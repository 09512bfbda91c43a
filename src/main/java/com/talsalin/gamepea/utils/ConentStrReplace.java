/*
 * Cleans HTML-like text with regular expressions: it pulls the first .jpg path out of tagged image
 * markup, deletes every match of a caller's pattern, deletes each captured text, and resizes img
 * tags. Resizing goes down three private steps. The first takes each img tag's attribute text, the
 * second its style value or its width and height attributes, and the third the CSS width or height
 * inside that style. Patterns are compiled on every call and no state is kept between calls.
 */
package com.talsalin.gamepea.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 特殊字符转换
 *
 */
public class ConentStrReplace {

	private final static String REPLACE = "";
	/**
	 * Captures the attribute text of an img tag, from just after "<img" up to but not including
	 * the closing >.
	 */
	private static String IMAGE_REGEX = "<img([^>]*)"; // <img([^>]*)
	private static String IMAGE_STYLE_REGEX = "style=\"([^\"]*)"; //style=\"([^\"]*)
	/**
	 * Only digits and whitespace count as a value, so height="50%" is not matched and stays as it
	 * is.
	 */
	private static String IMAGE_HEDIGHT_REGEX = "height=\"([\\s\\d]*)\"";//height=\"([\\s\\d]*)\"
	private static String IMAGE_WIDTH_REGEX = "width=\"([\\s\\d]*)\"";//width=\"([\\s\\d]*)\"
	/**
	 * The optional p and x accept 220px and 220 (and also 220p). Other units such as % or em, or a
	 * declaration with no trailing semicolon, do not match.
	 */
	private static String IMAGE_STYLE_WIDTH_REGEX = "width:(\\s*\\d*p?x?)\\s*;";
	private static String IMAGE_STYLE_HEIGHT_REGEX = "height:(\\s*\\d*p?x?)\\s*;";

	/**
	 * 获取游戏详情截图
	 */
	public static String getGameImage(String strContent){
		// Returns the path of the first image, or "" when nothing matches.
		Pattern p =Pattern.compile("\\{dede:img[^}]*\\}\\s*(/uploads.*?\\.jpg)\\s*\\{/dede:img[^}]*\\}", Pattern.MULTILINE);
		Matcher m = p.matcher(strContent);
		String newStr = "";
		if(m.find()){
			// Group 1 runs from /uploads to the first .jpg after it. The \s* around the group
			// keeps whitespace before and after the path out of it.
			newStr = m.group(1);
		}
		return newStr;
	}
	
	
	/**
	 * 替换<a>标签,特殊字符[]\ /
	 */
	public static String replaceAll(String strContent,String regex){
		// MULTILINE only changes how ^ and $ behave in the caller's regex.
		Pattern p =Pattern.compile(regex, Pattern.MULTILINE);
		Matcher m = p.matcher(strContent);
		StringBuffer sb = new StringBuffer();
		while(m.find()){
			/** 找到一个，替换一个 */
			m.appendReplacement(sb, REPLACE);
		}
		/** 把之后的值补充上 */
		m.appendTail(sb);
		return sb.toString();
	}
	/**
	 * 替换链接
	 */
	public static String replaceAllLink(String content,String regex){
		// The pattern needs a capture group. Each captured text is removed, as plain text,
		// everywhere in the content.
		Pattern p =Pattern.compile(regex, Pattern.MULTILINE);
		Matcher m = p.matcher(content);
		String txt = content;
		while(m.find()){
			// Matching goes on over the original content while txt collects the removals.
			// String.replace removes every literal occurrence, so "a[x]b[x]" with "\[(x)\]"
			// becomes "a[]b[]" on the first match. If the group does not take part in a match,
			// group(1) is null and replace throws NullPointerException.
			txt = txt.toString().replace(m.group(1), REPLACE);
		}
		return txt;
		
	}
	
	/**
	 * 图片转码
	 * 
	 * @param content
	 * @param width
	 * @return
	 */
	public static String replaceAllImageWidth(String content,String width){
		// The width is inserted verbatim as an attribute value or CSS value, so the caller
		// supplies the unit, for example "100%" or "300px".
		return getImageFilter(content, width ,IMAGE_REGEX);
	}
	

	/** 过滤逻辑 */
	private static String getImageFilter(String content, String width , String regex) {
		Pattern p =Pattern.compile(regex, Pattern.MULTILINE);
		Matcher m = p.matcher(content);
		// Matching runs on the original text. Each tag's attribute text is replaced, as plain
		// text, over the whole content.
		while(m.find()){
			String relace = getImageContentFilter(m.group(1),width,IMAGE_STYLE_REGEX);
			// Identical img tags are all rewritten at the first match. Later matches then find
			// their original text gone, and replace changes nothing.
			content = content.replace(m.group(1),relace);
		}
		return content;
	}
	
	/** 过滤逻辑 */
	private static String getImageContentFilter(String imageStyle, String width, String regex) {
		Pattern p =Pattern.compile(regex, Pattern.MULTILINE);
		Matcher m = p.matcher(imageStyle);
		// When a style attribute exists, only its value is rewritten, and width or height
		// attributes on the tag are left alone.
		if(m.find()){
			String relace = getImageWidthHeightFilter(m.group(1),width);
			imageStyle = imageStyle.replace(m.group(1), relace);
		}else{
			p =Pattern.compile(IMAGE_HEDIGHT_REGEX, Pattern.MULTILINE);
			m = p.matcher(imageStyle);
			if(m.find()){
				imageStyle = m.replaceFirst("height=\"auto\"");
			}
			p =Pattern.compile(IMAGE_WIDTH_REGEX, Pattern.MULTILINE);
			m = p.matcher(imageStyle);
			if(m.find()){
				// For ` width="640" height="480"` and width "100%", the result is ` width="100%"
				// height="auto"`. replaceFirst treats $ and \ in the width as replacement syntax.
				imageStyle = m.replaceFirst("width=\"" + width + "\"");
			}
			
		}
		return imageStyle;
	}
	
	/** 处理style中的width:220px */
	private static String getImageWidthHeightFilter(String imageWidth,String width){
		Pattern p =Pattern.compile(ConentStrReplace.IMAGE_STYLE_WIDTH_REGEX, Pattern.MULTILINE);
		Matcher m = p.matcher(imageWidth);
		
		Pattern heightP =Pattern.compile(ConentStrReplace.IMAGE_STYLE_HEIGHT_REGEX, Pattern.MULTILINE);
		Matcher heightm = heightP.matcher(imageWidth);
		
		StringBuffer sb = new StringBuffer();
		sb.append(imageWidth);
		String txt = imageWidth;
		// A width declaration wins: "width:220px;height:150px;" with "100%" gives
		// "width:100%;height:150px;". Height becomes auto only when no width declaration matches,
		// and with no match at all txt is returned unchanged.
		if(m.find()){
			txt = m.replaceFirst("width:" + width + ";");
		}else if(heightm.find()){
			txt = heightm.replaceFirst("height:auto;");
		}
		return txt;
	}
}
