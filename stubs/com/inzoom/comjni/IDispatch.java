// Stand-in for the Java-to-COM bridge: a reference to a COM object with a dispatch interface.
package com.inzoom.comjni;

public interface IDispatch extends IUnknown {
}
