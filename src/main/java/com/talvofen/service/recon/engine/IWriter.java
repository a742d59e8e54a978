/*
 * Two-step contract: write imports data, and close releases the writer's resources.
 */
package com.talvofen.service.recon.engine;

public interface IWriter {
    void write();

    void close();

}
