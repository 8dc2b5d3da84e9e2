package cn.belrotor.launcher2;

// The owner that CopyContextMenuListener and NoopFileCallback keep; they call none of its members.
class LauncherRevive {
}
