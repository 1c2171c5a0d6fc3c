/*
 * Declares no fields of its own; being Serializable lets AuthTokenBean's list of it be serialized.
 */
package cn.com.belterix.clover.bean;

import java.io.Serializable;

/**
 * A parent's child on the third-party (JXT) platform, from the token reply's childOpenInfo.
 */
public class ChildThirdBean implements Serializable {

    private static final long serialVersionUID = 1L;
}
