package org.zz.gmhelper.cert;

import java.math.BigInteger;

/**
 * 证书序列号分配者
 */
public interface CertSNAllocator {
    /**
     * 获取下一个证书序列号
     * 
     * <p>
     * 注意：此方法应该是原子性的，并且应该保证在分配一个序列号之后的下一次分配动作请求都将获取一个不同的值作为结果。
     * 
     * @return 返回证书序列号
     * @throws Exception 如果没有适当的证书序列号分配机制组件可用，则会抛出异常
     */
    BigInteger nextSerialNumber() throws Exception;
}
