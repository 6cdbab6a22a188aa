package com.dj.guaman.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import com.dj.guaman.apilog.ApiCallLogger;

public class LoggingProxyHandler2 implements InvocationHandler {

    Object target;

    public LoggingProxyHandler2(Object proxiedObject){
        this.target=proxiedObject;
    }


    @Override
    public Object invoke(Object object, Method method, Object[] args) throws Throwable {


        // The call is logged only after it returns. Target exceptions skip the log and are
        // rethrown as the target threw them.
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
