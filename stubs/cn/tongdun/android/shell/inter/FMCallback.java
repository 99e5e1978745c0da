package cn.tongdun.android.shell.inter;

/**
 * Stand-in for the fingerprint SDK's callback: not the real SDK; receives the black box string.
 */
public interface FMCallback {
    void onEvent(String blackBox);
}
