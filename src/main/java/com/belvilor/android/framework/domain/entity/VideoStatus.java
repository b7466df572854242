/*
 * Empty serializable type with no fields or methods.
 */
package com.belvilor.android.framework.domain.entity;

import java.io.Serializable;

public class VideoStatus implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;

}
