/*
 * Defines int codes: 0 to 6 for GAME through VERSION_CHECK, and 100 to 104 for the USER_ codes.
 * The gap keeps the two groups of values apart.
 */
package com.talsalin.gamepea.utils;

public class ViewUtil {
	public static final int GAME = 0;
	public static final int FIRENDS = 1;
	public static final int GUIDE = 2;
	public static final int NEWS = 3;
	public static final int GIFT = 4;
	public static final int LOGIN_OUT = 5;
	public static final int VERSION_CHECK = 6;
	/**个人信息 */
	public static final int USER_INFO = 100;
	/**账号登陆 */
	public static final int USER_LOGIN = 101;
	/**账号注册 */
	public static final int USER_REGISTER = 102;
	/**注册成功*/
	public static final int USER_REGISTER_SUCCESSFUL = 103;
	/**登陆有账户信息的时候弹出账号 */
	public static final int USER_LOGIN_METION = 104;

}
