package com.dj.guaman.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import com.dj.guaman.apilog.ApiCallLogger;

public class LoggingProxyHandler implements InvocationHandler {

    Object target;

    public LoggingProxyHandler(Object proxiedObject){
        target=proxiedObject;
    }


    @Override
    public Object invoke(Object object, Method method, Object[] args) throws Throwable {

        // Recording happens only after the call returns. A throwing target call is not recorded,
        // and its exception is rethrown as the original type.
        Object result;
        try {
            result = method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        
        // 记录 API 调用
        ApiCallLogger.record(method.getName(), args);
        
        return result;

    }

}
