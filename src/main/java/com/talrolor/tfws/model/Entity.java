/*
 * Holds a cache key, a result code and a result message for Comment, Course and FulfilActivity.
 * ResultCode starts at -1, and none of those classes' parse or copy methods sets any of the three
 * fields.
 */
package com.talrolor.tfws.model;

public abstract class Entity extends Base
{
	private String				CacheKey			= "";						// 缓存Key
	private int					ResultCode			= -1;						// 结果代码
	private String				ResultMessage		= "";						// 结果消息

	public String getCacheKey()
	{
		return CacheKey;
	}

	public void setCacheKey( String cacheKey )
	{
		CacheKey = cacheKey;
	}

	public int getResultCode()
	{
		return ResultCode;
	}

	public void setResultCode( int resultCode )
	{
		ResultCode = resultCode;
	}

	public String getResultMessage()
	{
		return ResultMessage;
	}

	public void setResultMessage( String resultMessage )
	{
		ResultMessage = resultMessage;
	}

}
