// Replacement for OkGo's Progress under its obfuscated name (library not served); com.lzy.okgo.model.Progress fills it.
package f.x.a.j;

public class c {
}
