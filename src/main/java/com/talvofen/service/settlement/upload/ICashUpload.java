package com.talvofen.service.settlement.upload;

import com.talvofen.service.settlement.upload.common.UploadContext;
import com.talvofen.service.settlement.upload.libs.sftp.SftpClient;

/**
 * Per-bank settlement cash upload. Each implementation builds its own SFTP client, uploads the
 * record files and reads back the result file.
 */
public interface ICashUpload {

    /**
     * 上传参数生成
     * @return
     */
    SftpClient client();

    /**
     * 文件上传
     * @param context
     * @return
     */
    boolean upload(UploadContext context);

    /**
     * 文件查询
     * @param context
     * @return
     */
    boolean query(UploadContext context);
}
