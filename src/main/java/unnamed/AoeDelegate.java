package unnamed;

/**
 * 第二应用号（meta-data aoi_second_callback）的回调类的基类，由 AoeClient 按类名实例化。
 */
public abstract class AoeDelegate {
}
