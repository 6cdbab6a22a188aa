package com.dj.guaman.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import com.dj.guaman.apilog.ApiCallLogger;

public class LoggingProxyHandler3 implements InvocationHandler {

    Object target;

    public LoggingProxyHandler3(Object proxiedObject){
        target=proxiedObject;
    }




    @Override
    public Object invoke(Object object, Method method, Object[] args) throws Throwable {


        // Calls that throw are never logged. Their original exceptions propagate
        // unwrapped, and args is null for no-argument methods.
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
