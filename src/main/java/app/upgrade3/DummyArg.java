package app.upgrade3;

/**
 * 空的标记类
 */
public class DummyArg {
}
