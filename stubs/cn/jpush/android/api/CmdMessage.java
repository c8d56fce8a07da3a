// Stand-in for JPush's command result (cn.jpush.android.api.CmdMessage); the stand-in sends no commands.
package cn.jpush.android.api;

import java.io.Serializable;

public class CmdMessage implements Serializable {
}
