// Replacement of DSBridge's CompletionHandler (wendu.dsbridge) for running under Robolectric:
// 异步 JS 接口方法的回调，结果经 DWebView 送回页面。
package wendu.dsbridge;

public interface CompletionHandler<T> {
    // 送回结果并结束回调
    void complete(T retValue);

    // 不带结果结束回调
    void complete();

    // 送回中间结果，回调保留
    void setProgressData(T value);
}
