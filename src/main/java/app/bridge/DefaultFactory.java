package app.bridge;

import functions.HttpCallback;
import holders.DefaultHolder;
import lambdas.LambdaBase;

/**
 * 无参工厂：kind 0 返回随机数字字符串，其余返回新的 DefaultHolder。
 */
public final class DefaultFactory extends LambdaBase implements HttpCallback {

    public static final DefaultFactory defaultInstance = new DefaultFactory(1);

    public final int kind;

    public DefaultFactory(int kind) {
        this.kind = kind;
        super(0);
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: return String.valueOf((int) (Math.random() * 100000));
            default: return new DefaultHolder();
        }
    }
}
