// Replacement for OkGo's Response under its obfuscated name (library not served); com.lzy.okgo.model.Response fills it.
package f.x.a.j;

public class d_2<T> {
}
