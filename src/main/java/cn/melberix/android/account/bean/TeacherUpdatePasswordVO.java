package cn.melberix.android.account.bean;

import java.io.Serializable;

/**
 * 教师修改学生密码请求体
 */
public class TeacherUpdatePasswordVO implements Serializable {
}
