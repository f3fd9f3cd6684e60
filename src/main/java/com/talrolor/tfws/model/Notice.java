/*
 * Serializable notice model that declares no fields.
 */
package com.talrolor.tfws.model;

import java.io.Serializable;

/**
 * 通知信息
 */
public class Notice implements Serializable {

	private static final long serialVersionUID = 1L;
}
