/*
 * Encrypts and decrypts byte arrays with RSA under PKCS#1 v1.5 padding, loading keys from their
 * encoded forms: PKCS#8 for private keys and X.509 for public keys. Data encrypted with one key of
 * a pair is decrypted with the other, so encryptByPrivateKeySegmented pairs with
 * decryptByPublicKeySegmented and encryptByPublicKeySegmented with decryptByPrivateKeySegmented.
 * The segmented encryptors cut plaintext into chunks of at most MAX_BLOCK_SIZE bytes, encrypt each
 * through the single-shot method and join the ciphertexts with SEGMENT_SEPARATOR; the segmented
 * decryptors scan for that separator, decrypt each piece and concatenate the plaintexts in order.
 */
package com.solvifen.aflycn.util;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;

/**
 * rsa非对称加解密工具类
 * 公钥或私钥都可以进行加解密，即公钥加密私钥解密，私钥加密公钥解密
 * 超过单块长度的数据按块处理，各密文块之间以分隔符连接
 */
public class RsaUtil {

    public static final String ALGORITHM                  = "RSA"; //算法
    /**
     * ECB here means one RSA block per doFinal; splitting longer data across blocks is done by the
     * segmented methods themselves.
     */
    public static final String TRANSFORMATION             = "RSA/ECB/PKCS1Padding"; //transformation算法名
    public static final int    KEY_SIZE                   = 2048; //密钥长度
    /**
     * A 2048-bit key gives a 256-byte modulus and PKCS#1 v1.5 padding takes 11 bytes, leaving 245
     * for data; a smaller key makes doFinal reject 245-byte chunks, e.g. 1024 bits allows only
     * 117.
     */
    public static final int    MAX_BLOCK_SIZE             = 245; //数据块分段最大长度
    /**
     * Built with the platform default charset; both the encrypting and decrypting side must use
     * the same bytes, since the decryptor matches them byte by byte.
     */
    public static final byte[] SEGMENT_SEPARATOR          = "#PART#".getBytes(); //分割不同数据块的数据分隔符

    //解密-私钥解密
    public static byte[] decryptByPrivateKey(byte[] srcData, byte[] privateKey) throws Exception {
        // generatePrivate throws InvalidKeySpecException if the bytes are not a PKCS#8 encoding;
        // this and cipher failures propagate through the throws Exception clause.
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(privateKey); //PKCS8编码的私钥
        KeyFactory factory = KeyFactory.getInstance(ALGORITHM); //适配指定的加解密算法生成对应的KeyFactory
        PrivateKey privKey = factory.generatePrivate(pkcs8KeySpec); //KeyFactory类产生私钥
        Cipher cipher = Cipher.getInstance(TRANSFORMATION); //返回transformation算法对应的Cipher实现类
        cipher.init(Cipher.DECRYPT_MODE, privKey); //加解密模式设为解密模式，密钥采用私钥
        // doFinal handles one RSA block, so input longer than the modulus, 256 bytes for a
        // 2048-bit key, is rejected; larger ciphertexts go through the segmented method.
        return cipher.doFinal(srcData); //对密文进行解密，返回明文
    }

    //分段解密-私钥解密
    public static byte[] decryptByPrivateKeySegmented(byte[] srcData, byte[] privateKey) throws Exception {
        int segSepLen = SEGMENT_SEPARATOR.length; //分割符的长度
        if (segSepLen <= 0) { //分割符长度无效
            return decryptByPrivateKey(srcData, privateKey); //一次性解密
        }
        // An empty input skips the loop and returns an empty array; input with no separator, such
        // as output of the unsegmented path, is decrypted whole by the last-index branch.
        int totalLen = srcData.length; //密文的总长度
        int blockSize = 0; //当前的数据块长度
        int startIdx = 0; //当前的起始索引
        byte tempVal; //用来临时存储数据内容
        // Plaintext from every block is collected here in order; the initial capacity of 1024 only
        // sizes the first allocation and the list grows as needed.
        List<Byte> tempList = new ArrayList<>(1024); //用来存放数据的临时容器
        boolean flag; //标记变量
        for (int i = 0; i < totalLen; i++) { //遍历分段，控制索引位置
            flag = false; //还原为false
            tempVal = srcData[i]; //遍历获得的密文数据内容
            // The final block runs from startIdx to the end. For three 256-byte blocks joined by
            // 6-byte separators, totalLen is 780 and the last block starts at 524, so at i = 779
            // it spans 256 bytes.
            if (i == (totalLen - 1)) { //i的下标为最后的字符下标，作为一个block进行处理
                blockSize = totalLen - startIdx; //获得最后的一个数据块的长度
                byte[] data = new byte[blockSize]; //用来存放密文的容器
                System.arraycopy(srcData, startIdx, data, 0, blockSize); //将要解密的数据内容复制进来
                // Each call re-parses the encoded key and gets a new Cipher, so per-block cost
                // includes key setup.
                byte[] decData = decryptByPrivateKey(data, privateKey); //将解密后的明文放入存放明文的容器
                for (byte b : decData) { //遍历解密后的数据内容
                    tempList.add(b); //转存到临时容器中
                }
                // Here the jump moves i past totalLen, which ends the loop.
                startIdx = i + segSepLen; //跳过分隔符，让索引从下一分割块数据的元素开始遍历
                i = startIdx - 1; //即将从i来自增获得下一分割块数据的元素
            } else if (tempVal == SEGMENT_SEPARATOR[0]) { //匹配分割块的部分数据内容，从第一个字节开始依次比较
                if (segSepLen <= 1) { //仅有1个字节长度作为分隔数据块
                    flag = true; //使flag变量为true
                } else if ((i + segSepLen) < totalLen) { //有至少2个字节，且剩余长度足够容纳分隔符
                    for (int j = 1; j < segSepLen; j++) { //遍历后面segSepLen的前几位和有效的分割块数据内容进行比较
                        if (SEGMENT_SEPARATOR[j] != srcData[i + j]) { //采用for循环做比较
                            break;
                        }
                        // The flag is set only when the comparison reaches the separator's last
                        // byte without a break.
                        if (j == segSepLen - 1) {
                            flag = true; //分隔符的全部字节都匹配
                        }
                    }
                }
            }
            if (flag) { //满足分隔条件，分割处理
                // The block ends just before the separator's first byte; in the example above the
                // first match is at i = 256, giving a 256-byte block and startIdx 262, where
                // scanning resumes after the loop's increment.
                blockSize = i - startIdx; //获得一个长度完成的数据块长度
                byte[] data = new byte[blockSize]; //用来存放密文的容器
                System.arraycopy(srcData, startIdx, data, 0, blockSize); //将要解密的数据内容复制进来
                byte[] decData = decryptByPrivateKey(data, privateKey); //将解密后的明文放入存放明文的容器
                for (byte b : decData) { //遍历解密后的数据内容
                    tempList.add(b); //转存到临时容器中
                }
                startIdx = i + segSepLen; //跳过分隔符，让索引从下一分割块数据的元素开始遍历
                i = startIdx - 1; //即将从i来自增获得下一分割块数据的元素
            }
        }
        byte[] decBytes = new byte[tempList.size()]; //用来返回最终的解密结果
        int idx = 0; //数据索引
        for (byte b : tempList) { //遍历最终的解密结果的数据内容
            decBytes[idx++] = b; //转存到结果字节数组中
        }
        return decBytes; //返回解密结果
    }

    //解密-公钥解密
    public static byte[] decryptByPublicKey(byte[] srcData, byte[] publicKey) throws Exception {
        // generatePublic throws InvalidKeySpecException if the bytes are not an X.509 encoding.
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(publicKey); //X509编码的公钥
        KeyFactory factory = KeyFactory.getInstance(ALGORITHM); //适配指定的加解密算法生成对应的KeyFactory
        PublicKey pubKey = factory.generatePublic(x509KeySpec); //KeyFactory类产生公钥
        Cipher cipher = Cipher.getInstance(TRANSFORMATION); //返回transformation算法对应的Cipher实现类
        cipher.init(Cipher.DECRYPT_MODE, pubKey); //加解密模式设为解密模式，密钥采用公钥
        return cipher.doFinal(srcData); //对密文进行解密，返回明文
    }

    //分段解密-公钥解密
    public static byte[] decryptByPublicKeySegmented(byte[] srcData, byte[] publicKey) throws Exception {
        // Same scan as decryptByPrivateKeySegmented, with each piece decrypted by
        // decryptByPublicKey, which also re-parses the key and creates a new Cipher per piece.
        int segSepLen = SEGMENT_SEPARATOR.length; //分割符的长度
        if (segSepLen <= 0) { //分割符长度无效
            return decryptByPublicKey(srcData, publicKey); //一次性解密
        }
        int totalLen = srcData.length; //密文的总长度
        int blockSize = 0; //当前的数据块长度
        int startIdx = 0; //当前的起始索引
        byte tempVal; //用来临时存储数据内容
        List<Byte> tempList = new ArrayList<>(1024); //用来存放数据的临时容器
        boolean flag; //标记变量
        for (int i = 0; i < totalLen; i++) { //遍历分段，控制索引位置
            flag = false; //还原为false
            tempVal = srcData[i]; //遍历获得的密文数据内容
            if (i == (totalLen - 1)) { //i的下标为最后的字符下标，作为一个block进行处理
                blockSize = totalLen - startIdx; //获得最后的一个数据块的长度
                byte[] data = new byte[blockSize]; //用来存放密文的容器
                System.arraycopy(srcData, startIdx, data, 0, blockSize); //将要解密的数据内容复制进来
                byte[] decData = decryptByPublicKey(data, publicKey); //将解密后的明文放入存放明文的容器
                for (byte b : decData) { //遍历解密后的数据内容
                    tempList.add(b); //转存到临时容器中
                }
                startIdx = i + segSepLen; //跳过分隔符，让索引从下一分割块数据的元素开始遍历
                i = startIdx - 1; //即将从i来自增获得下一分割块数据的元素
            } else if (tempVal == SEGMENT_SEPARATOR[0]) { //匹配分割块的部分数据内容，从第一个字节开始依次比较
                if (segSepLen <= 1) { //仅有1个字节长度作为分隔数据块
                    flag = true; //使flag变量为true
                } else if ((i + segSepLen) < totalLen) { //有至少2个字节，且剩余长度足够容纳分隔符
                    for (int j = 1; j < segSepLen; j++) { //遍历后面segSepLen的前几位和有效的分割块数据内容进行比较
                        if (SEGMENT_SEPARATOR[j] != srcData[i + j]) { //采用for循环做比较
                            break;
                        }
                        if (j == segSepLen - 1) {
                            flag = true; //分隔符的全部字节都匹配
                        }
                    }
                }
            }
            if (flag) { //满足分隔条件，分割处理
                blockSize = i - startIdx; //获得一个长度完成的数据块长度
                byte[] data = new byte[blockSize]; //用来存放密文的容器
                System.arraycopy(srcData, startIdx, data, 0, blockSize); //将要解密的数据内容复制进来
                byte[] decData = decryptByPublicKey(data, publicKey); //将解密后的明文放入存放明文的容器
                for (byte b : decData) { //遍历解密后的数据内容
                    tempList.add(b); //转存到临时容器中
                }
                startIdx = i + segSepLen; //跳过分隔符，让索引从下一分割块数据的元素开始遍历
                i = startIdx - 1; //即将从i来自增获得下一分割块数据的元素
            }
        }
        byte[] decBytes = new byte[tempList.size()]; //用来返回最终的解密结果
        int idx = 0; //数据索引
        for (byte b : tempList) { //遍历最终的解密结果的数据内容
            decBytes[idx++] = b; //转存到结果字节数组中
        }
        return decBytes; //返回解密结果
    }

    //加密-私钥加密
    public static byte[] encryptByPrivateKey(byte[] srcData, byte[] privateKey) throws Exception {
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(privateKey); //PKCS8编码的私钥
        KeyFactory factory = KeyFactory.getInstance(ALGORITHM); //适配指定的加解密算法生成对应的KeyFactory
        PrivateKey privKey = factory.generatePrivate(pkcs8KeySpec); //KeyFactory类产生私钥
        Cipher cipher = Cipher.getInstance(TRANSFORMATION); //返回transformation算法对应的Cipher实现类
        cipher.init(Cipher.ENCRYPT_MODE, privKey); //加解密模式设为加密模式，密钥采用私钥
        return cipher.doFinal(srcData); //对明文进行加密，返回密文
    }

    //分段加密-私钥加密
    public static byte[] encryptByPrivateKeySegmented(byte[] srcData, byte[] privateKey) throws Exception {
        // Input of at most 245 bytes, including an empty array, is encrypted in one call with no
        // separator, so its output is exactly one 256-byte block for a 2048-bit key.
        int totalLen = srcData.length; //明文的总长度
        if (totalLen <= MAX_BLOCK_SIZE) { //不超过数据块最大处理长度
            return encryptByPrivateKey(srcData, privateKey); //一次性加密
        }
        int count = 0; //块计数
        int blockSize = 0; //当前数据块长度
        int index = 0; //块数据索引
        byte[] data = new byte[MAX_BLOCK_SIZE]; //临时存放每一个数据段
        List<Byte> tempList = new ArrayList<>(2048); //用来存放所有数据的临时容器
        for (int i = 0; i < totalLen; i++) { //i用来控制遍历数据块
            data[index++] = srcData[i]; //遍历将明文的内容复制到临时容器中
            // Example: 600 bytes fill a chunk at i = 244 and i = 489, and the last 110 bytes flush
            // at i = 599, giving three 256-byte ciphertexts and two separators, 780 bytes in all.
            if (index == MAX_BLOCK_SIZE || i == totalLen - 1) { //i遍历了整个明文，或者index等于数据块的最大长度，则进行加密处理
                count++; //统计块递增
                if (count != 1) { //第一个数据块之前无需粘接分隔符
                    for (byte b : SEGMENT_SEPARATOR) { //作为后续的分隔符，用来分离解密时的不同数据块
                        tempList.add(b); //存入到所有数据的临时容器tempList中
                    }
                }
                byte[] encData = encryptByPrivateKey(data, privateKey); //对当前明文数据块进行加密
                for (byte b : encData) { //将加密后的数据内容遍历添加到临时容器中
                    tempList.add(b);
                }
                if (i == totalLen - 1) {
                    data = null; //处理遍历的最后字符（防止超出索引）
                } else {
                    // The next buffer is sized to the bytes left, capped at 245, so the last chunk
                    // is encrypted at its true length rather than with trailing zeros; in the
                    // example the third buffer holds 110 bytes.
                    blockSize = Math.min(MAX_BLOCK_SIZE, totalLen - i - 1); //下一数据块的长度
                    data = new byte[blockSize]; //用来存放明文的容器
                }
                index = 0; //index复位，指示新数据块的索引
            }
        }
        byte[] enc_bytes = new byte[tempList.size()]; //用来返回最终的加密结果
        int idx = 0; //数据索引
        for (byte b : tempList) { //遍历最终的加密结果的数据内容
            enc_bytes[idx++] = b; //转存到结果字节数组中
        }
        return enc_bytes; //返回加密结果
    }

    //加密-公钥加密
    public static byte[] encryptByPublicKey(byte[] srcData, byte[] publicKey) throws Exception {
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(publicKey); //X509编码的公钥
        KeyFactory factory = KeyFactory.getInstance(ALGORITHM); //适配指定的加解密算法生成对应的KeyFactory
        PublicKey pubKey = factory.generatePublic(x509KeySpec); //KeyFactory类产生公钥
        Cipher cipher = Cipher.getInstance(TRANSFORMATION); //返回transformation算法对应的Cipher实现类
        cipher.init(Cipher.ENCRYPT_MODE, pubKey); //加解密模式设为加密模式，密钥采用公钥
        return cipher.doFinal(srcData); //对明文进行加密，返回密文
    }

    //分段加密-公钥加密
    public static byte[] encryptByPublicKeySegmented(byte[] srcData, byte[] publicKey) throws Exception {
        // Same chunking as encryptByPrivateKeySegmented, with each chunk encrypted by
        // encryptByPublicKey.
        int totalLen = srcData.length; //明文的总长度
        if (totalLen <= MAX_BLOCK_SIZE) { //不超过数据块最大处理长度
            return encryptByPublicKey(srcData, publicKey); //一次性加密
        }
        int count = 0; //块计数
        int blockSize = 0; //当前数据块长度
        int index = 0; //块数据索引
        byte[] data = new byte[MAX_BLOCK_SIZE]; //临时存放每一个数据段
        List<Byte> tmpList = new ArrayList<>(2048); //用来存放所有数据的临时容器
        for (int i = 0; i < totalLen; i++) { //i用来控制遍历数据块
            data[index++] = srcData[i]; //遍历将明文的内容复制到临时容器中
            if (index == MAX_BLOCK_SIZE || i == totalLen - 1) { //i遍历了整个明文，或者index等于数据块的最大长度，则进行加密处理
                count++; //统计块递增
                if (count != 1) { //第一个数据块之前无需粘接分隔符
                    for (byte b : SEGMENT_SEPARATOR) { //作为后续的分隔符，用来分离解密时的不同数据块
                        tmpList.add(b); //存入到所有数据的临时容器tmpList中
                    }
                }
                byte[] encData = encryptByPublicKey(data, publicKey); //对当前明文数据块进行加密
                for (byte b : encData) { //将加密后的数据内容遍历添加到临时容器中
                    tmpList.add(b);
                }
                // No further buffer is needed after the last chunk, and the loop ends on this same
                // iteration.
                if (i == totalLen - 1) {
                    data = null; //处理遍历的最后字符（防止超出索引）
                } else {
                    blockSize = Math.min(MAX_BLOCK_SIZE, totalLen - i - 1); //下一数据块的长度
                    data = new byte[blockSize]; //用来存放明文的容器
                }
                index = 0; //index复位，指示新数据块的索引
            }
        }
        byte[] enc_bytes = new byte[tmpList.size()]; //用来返回最终的加密结果
        int idx = 0; //数据索引
        for (byte b : tmpList) { //遍历最终的加密结果的数据内容
            enc_bytes[idx++] = b; //转存到结果字节数组中
        }
        return enc_bytes; //返回加密结果
    }

    /**
     * 随机生成key pair
     * @param keySize 密钥长度
     * @return KeyPair，算法不可用时为null
     */
    public static KeyPair generateKeyPair(int keySize) {
        try {
            KeyPairGenerator keyPairGene = KeyPairGenerator.getInstance(ALGORITHM); //获取RSA算法密钥对生成器
            // The segmented methods need keySize to stay at KEY_SIZE, because MAX_BLOCK_SIZE
            // assumes a 2048-bit modulus.
            keyPairGene.initialize(keySize); //初始化密钥对生成器，密钥大小为keySize位
            return keyPairGene.genKeyPair(); //生成密钥对
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }
}
