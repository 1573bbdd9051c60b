// Stand-in for Play Core's InstallState; the stand-in store never installs, so none is ever reported.
package com.google.android.play.core.install;

public abstract class InstallState {
}
