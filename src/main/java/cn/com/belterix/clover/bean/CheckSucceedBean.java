/*
 * Adds nothing to MsgResult; it gives a type to a reply that carries only the common result
 * fields.
 */
package cn.com.belterix.clover.bean;

import cn.com.belterix.clover.entity.MsgResult;

public class CheckSucceedBean extends MsgResult {
}
