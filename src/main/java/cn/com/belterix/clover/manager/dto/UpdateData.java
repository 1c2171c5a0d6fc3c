package cn.com.belterix.clover.manager.dto;

/**
 * An entry of AppContext's update map; nothing reads its contents yet.
 */
public class UpdateData {
}
