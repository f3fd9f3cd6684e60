/*
 * Sends form, JSON or plain GET requests to the school server over HttpURLConnection and parses
 * the response into User, InphaseActivitySet or MyResult. Every request passes through open, which
 * sets timeouts, the user agent, and either the ifcall headers or the user's Basic authorization.
 * The identity sent therefore depends on AppContext's static call fields and its current user.
 * IOExceptions from connecting, writing and parsing are rethrown as AppException.
 */
package com.talrolor.tfws.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.Map;

import com.talrolor.tfws.AppContext;
import com.talrolor.tfws.AppException;
import com.talrolor.tfws.model.InphaseActivitySet;
import com.talrolor.tfws.model.MyResult;
import com.talrolor.tfws.model.URLs;
import com.talrolor.tfws.model.User;

/**
 * API客户端接口：用于访问学校服务器。
 * 请求带用户的 Basic 认证，或在被其它应用调用时带 ifcall、user_id、subject_id 头
 */
public class ApiClient {

	public static final String UTF_8 = "UTF-8";
	/**
	 * Milliseconds, applied to both connecting and reading, so a stalled server fails after about
	 * 20 seconds in each phase.
	 */
	private static final int TIMEOUT = 20000;

	private static HttpURLConnection open(AppContext appContext, String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestProperty("User-Agent", appContext.getUserAgent());
		// The ifcall headers take precedence; while they are set, the current user's Authorization
		// is never sent.
		if (AppContext.ifCall) {
			conn.setRequestProperty("ifcall", "1");
			conn.setRequestProperty("user_id", AppContext.callUserId);
			conn.setRequestProperty("subject_id", String.valueOf(AppContext.callSubjectId));
		} else if (!StringUtils.isEmpty(appContext.getCurrentUser().getBase64Info())) {
			conn.setRequestProperty("Authorization", appContext.getCurrentUser().getBase64Info());
		}
		return conn;
	}

	private static InputStream http_get(AppContext appContext, String url) throws AppException {
		try {
			return open(appContext, url).getInputStream();
		} catch (IOException e) {
			throw new AppException(e);
		}
	}

	private static InputStream http_post(AppContext appContext, String url, String contentType, String body) throws AppException {
		try {
			HttpURLConnection conn = open(appContext, url);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType + "; charset=" + UTF_8);
			OutputStream out = conn.getOutputStream();
			// The body is encoded with the same UTF-8 that the Content-Type header names, so the
			// server decodes it consistently.
			out.write(body.getBytes(UTF_8));
			out.close();
			// getInputStream sends the request and throws IOException for HTTP error statuses,
			// which surfaces as AppException.
			return conn.getInputStream();
		} catch (IOException e) {
			throw new AppException(e);
		}
	}

	/**
	 * 表单方式 POST
	 */
	private static InputStream _post(AppContext appContext, String url, Map<String, Object> params) throws AppException {
		StringBuilder body = new StringBuilder();
		try {
			for (Map.Entry<String, Object> param : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				// Only values are URL-encoded; keys are appended as given. The LinkedHashMap keeps
				// the caller's order, so the body reads, for example,
				// "account=a&password=p%26q&rnd=1".
				body.append(param.getKey()).append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), UTF_8));
			}
		} catch (IOException e) {
			throw new AppException(e);
		}
		return http_post(appContext, url, "application/x-www-form-urlencoded", body.toString());
	}

	private static Map<String, Object> params(Object... pKeyValues) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		// Arguments must come as key, value pairs with String keys. An odd count or a non-String
		// key throws at runtime.
		for (int i = 0; i < pKeyValues.length; i += 2) {
			params.put((String) pKeyValues[i], pKeyValues[i + 1]);
		}
		return params;
	}

	private static MyResult result(InputStream pInputStream) throws AppException {
		try {
			return MyResult.Parse(pInputStream);
		} catch (IOException e) {
			throw new AppException(e);
		}
	}

	/**
	 * 登录：pRnd "1" 输入帐号，"2" 扫描二维码
	 */
	public static User login(AppContext appContext, String pAccount, String pPassword, String pRnd) throws AppException {
		try {
			return User.Parse(_post(appContext, URLs.API_UserLogin, params("account", pAccount, "password", pPassword, "rnd", pRnd)));
		} catch (IOException e) {
			throw new AppException(e);
		}
	}

	/**
	 * 其它应用调用时以用户ID登录
	 */
	public static User loginByID(AppContext appContext, String pUserID, int pSubjectID, int pGradeID) throws AppException {
		try {
			return User.Parse(_post(appContext, URLs.API_UserLoginByID, params("user_id", pUserID, "subject_id", pSubjectID, "grade_id", pGradeID)));
		} catch (IOException e) {
			throw new AppException(e);
		}
	}

	/**
	 * 进去阶段的一步：pUrl 为 URLs.API_InphaseActivity1/2/3
	 */
	public static InphaseActivitySet inphaseActivity(AppContext appContext, String pUrl, Map<String, Object> pParams) throws AppException {
		try {
			return InphaseActivitySet.Parse(_post(appContext, pUrl, pParams));
		} catch (IOException e) {
			throw new AppException(e);
		}
	}

	/**
	 * Varargs form used by AppContext: ("user_id", id, "activity_ids", "3,5") becomes a two-entry
	 * ordered map.
	 */
	public static InphaseActivitySet inphaseActivity(AppContext appContext, String pUrl, Object... pKeyValues) throws AppException {
		return inphaseActivity(appContext, pUrl, params(pKeyValues));
	}

	/**
	 * 活动是否已上传过：resultcontent "1" 为已上传
	 */
	public static MyResult checkUpload(AppContext appContext, String pUserID, int pActivityID) throws AppException {
		// The activity ID is passed as a String so that MessageFormat inserts it without number
		// grouping, giving 1234 rather than "1,234".
		return result(http_get(appContext, MessageFormat.format(URLs.API_CheckUpload, pUserID, String.valueOf(pActivityID))));
	}

	/**
	 * 上传答案（JSON）
	 */
	public static MyResult uploadAnswer(AppContext appContext, String pAnswers) throws AppException {
		return result(http_post(appContext, URLs.API_UploadAnswers, "application/json", pAnswers));
	}

	/**
	 * 检查学校的FTP是否可用：0 可用，1 不可用
	 */
	public static MyResult apiCheckFTPISOK(AppContext appContext, String pIP, int pPort, String pAccount, String pPassword) throws AppException {
		return result(_post(appContext, URLs.API_CheckFTPISOK, params("ftpip", pIP, "ftpport", pPort, "ftpaccount", pAccount, "ftppassword", pPassword)));
	}

	public static MyResult apiTest(AppContext appContext) throws AppException {
		return result(http_get(appContext, URLs.API_Test));
	}
}
