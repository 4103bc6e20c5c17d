// Replacement for OkGo's HttpParams (library not served): the readable name of f.x.a.j.b, which holds the form fields and files.
package com.lzy.okgo.model;

public class HttpParams extends f.x.a.j.b {
}
