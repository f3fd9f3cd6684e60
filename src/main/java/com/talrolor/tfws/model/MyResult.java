/*
 * Turns a JSON reply read from an input stream into a result code, message and content string, in
 * two shapes: an object with resultcode, resultmessage and resultcontent keys, or an object whose
 * "result" array supplies the content. Both parsers close the stream on every path, and when
 * reading or parsing throws they return the MyResult as far as it was filled.
 */
package com.talrolor.tfws.model;

import com.talrolor.tfws.AppException;
import com.talrolor.tfws.common.StringUtils;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyResult extends Base {
	private int ResultCode=-1;
	private String ResultMessage="",ResultContent="";
	
	public int getResultCode() {
		return ResultCode;
	}
	public void setResultCode(int resultCode) {
		ResultCode = resultCode;
	}
	public String getResultMessage() {
		return ResultMessage;
	}
	public void setResultMessage(String resultMessage) {
		ResultMessage = resultMessage;
	}
	public String getResultContent() {
		return ResultContent;
	}
	public void setResultContent(String resultContent) {
		ResultContent = resultContent;
	}
	
	/**
	 * Reads the whole stream as text and copies the three keys in order; a failure keeps fields
	 * set before it and leaves the rest at their defaults (code -1, empty strings), e.g. a body
	 * without resultmessage yields its code but an empty message and content.
	 */
	public static MyResult Parse(InputStream pInputStream) throws IOException,AppException{
		MyResult temp = new MyResult();
		try {
            String jsonStr = StringUtils.InputStreamToString(pInputStream);
            JSONObject jo = new JSONObject(jsonStr);
            temp = new MyResult();
            temp.setResultCode(jo.getInt("resultcode"));
            temp.setResultMessage(jo.getString("resultmessage"));
            temp.setResultContent(jo.getString("resultcontent"));
        } catch (Exception e) {
        } finally {
            // Runs after success and failure alike, so the stream is always closed once this
            // returns.
            pInputStream.close();
        } 
		return temp;
	}
	
	/**
	 * Expects an object with a "result" array: a non-empty array puts its first element into the
	 * content with code 0, and a missing or empty array gives empty content with code 1;
	 * unparsable text leaves code -1.
	 */
	public static MyResult GlobalDataTime_Parse(InputStream pInputStream) throws IOException,AppException{
		MyResult temp = new MyResult();
		try {
            String jsonStr = StringUtils.InputStreamToString(pInputStream);
            JSONArray jo_result = new JSONObject(jsonStr).optJSONArray("result");
            temp = new MyResult();
            if((jo_result!=null)&&(jo_result.length()>0)){
            	temp.setResultContent(jo_result.getString(0));
            	temp.setResultCode(0);
            }else{
            	temp.setResultContent("");
            	temp.setResultCode(1);
            }
        } catch (Exception e) {
        } finally {
            pInputStream.close();
        } 
		return temp;
	}
	
	@Override
	public String toString() {
		return String.format("RESULT: CODE:%d,MSG:%s", ResultCode,ResultMessage);
	}
	
	/**
	 * True only for code exactly 1; the -1 default and the 0 that GlobalDataTime_Parse sets for a
	 * non-empty array both give false.
	 */
	public boolean OK(){
		return ResultCode==1;
	}
}
