// Replacement of DSBridge's OnReturnValue (wendu.dsbridge) for running under Robolectric:
// callHandler 调用页面方法后，页面经 _dsbridge.returnValue 返回的值。
package wendu.dsbridge;

public interface OnReturnValue<T> {
    void onValue(T retValue);
}
