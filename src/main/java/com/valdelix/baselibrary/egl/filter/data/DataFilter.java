/*
 * Renders one frame from a DataPacket into the filter's offscreen framebuffer and returns that
 * framebuffer's color texture. A packet is either planar YUV, uploaded as three single-channel
 * textures and turned into RGB in the fragment shader, or a Bitmap, uploaded to one texture and
 * sampled as is. The AFilter base supplies program compilation, framebuffers, vertex arrays,
 * matrix and sizes. drawFrameBuffer must run on the GL thread after the base has created
 * mFramebuffers, and the caller passes in the texture names to fill.
 */
package com.valdelix.baselibrary.egl.filter.data;

import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.valdelix.baselibrary.egl.filter.base.AFilter;
import com.valdelix.baselibrary.egl.util.GlUtils;
import com.valdelix.baselibrary.model.DataPacket;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public class DataFilter extends AFilter {

    /**
     * The yuv uniform picks the path: 1 shifts the U and V samples so they center on zero and
     * mixes them with Y into RGB, and any other value outputs the first texture unchanged. With
     * Y=0.5 and U=V=0.5 both chroma terms become 0, giving mid gray (0.5, 0.5, 0.5).
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;                                               \n" +
                    "varying vec2 vCoordinate;                                      \n" +
                    "uniform int yuv;                                               \n" +
                    "uniform sampler2D uTexture;                                    \n" +
                    "uniform sampler2D uTexture_u;                                  \n" +
                    "uniform sampler2D uTexture_v;                                  \n" +
                    "void main() {                                                  \n" +
                    "     if(yuv==1){                                               \n" +
                    "           float y,u,v;                                        \n" +
                    "           y = texture2D(uTexture,vCoordinate).r;              \n" +
                    "           u = texture2D(uTexture_u,vCoordinate).r- 0.5;       \n" +
                    "           v = texture2D(uTexture_v,vCoordinate).r- 0.5;       \n" +
                    "           vec3 rgb;                                           \n" +
                    "           rgb.r = y + 1.402 * v;                              \n" +
                    "           rgb.g = y -  0.34414 * u - 0.71414 * v;             \n" +
                    "           rgb.b = y + 1.772 * u;                              \n" +
                    "           gl_FragColor = vec4(rgb,1.0);                       \n" +
                    "       } else {                                                \n" +
                    "            gl_FragColor = texture2D(uTexture, vCoordinate);   \n" +
                    "       }                                                       \n" +
                    "}                                                              \n";
    
    private int yuvHandle;
    
    /**
     * Sampler uniform locations for the Y, U and V planes, in that order; index 0 doubles as the
     * Bitmap sampler.
     */
    private int[] textureHandle=new int[3];
    
    public DataFilter() {
        // Default vertex stage transforms each position by uMVPMatrix and passes the xy of the
        // texture coordinate to the fragment stage.
        this("uniform mat4 uMVPMatrix;                                           \n" +
                        "attribute vec4 aPosition;                                  \n" +
                        "attribute vec4 aCoordinate;                                \n" +
                        "varying vec2 vCoordinate;                                  \n" +
                        "void main() {                                              \n" +
                        "    gl_Position = uMVPMatrix * aPosition;                  \n" +
                        "    vCoordinate =aCoordinate.xy;            \n" +
                        "}                                                          \n",
                FRAGMENT_SHADER);
    }

    public DataFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        // These lookups need mProgram, which the super constructor has already built. A custom
        // shader that lacks one of these names yields -1, and GL ignores uniform writes to
        // location -1.
        textureHandle[0] = GLES20.glGetUniformLocation(mProgram, "uTexture");
        textureHandle[1] = GLES20.glGetUniformLocation(mProgram, "uTexture_u");
        textureHandle[2] = GLES20.glGetUniformLocation(mProgram, "uTexture_v");
        yuvHandle=GLES20.glGetUniformLocation(mProgram,"yuv");
    }
    
    public int drawFrameBuffer(DataPacket dataPacket,int[] textures) {
        return drawFrameBuffer(dataPacket,textures,mVertexArray,mTexCoordArray);
    }


    public int drawFrameBuffer(DataPacket dataPacket,int[] textures, FloatBuffer vexBuffer, FloatBuffer texBuffer) {
        // Returns -1 without drawing until the base has created its framebuffers.
        if (mFramebuffers == null) {
            return -1;
        }
        
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebuffers[0]);

        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // Drawing uses the framebuffer size; the display viewport is restored before returning, so
        // later on-screen draws are unaffected.
        GLES20.glViewport(0, 0, mFrameWidth, mFrameHeight);

        GLES20.glUseProgram(mProgram);

        // Queued tasks run after glUseProgram, so any uniform writes they make apply to this
        // program.
        runPendingOnDrawTasks();

        onCalculateModMatrix();

        // Enable the "aPosition" vertex attribute.
        ((Buffer) vexBuffer).position(0);
        // Two floats per vertex with zero stride; rewinding to position 0 makes GL read from the
        // first vertex.
        GLES20.glVertexAttribPointer(mPositionHandle, 2, GLES20.GL_FLOAT, false, 0, vexBuffer);
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        // Enable the "aCoordinate" vertex attribute.
        ((Buffer) texBuffer).position(0);
        GLES20.glVertexAttribPointer(mTexCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texBuffer);
        GLES20.glEnableVertexAttribArray(mTexCoordHandle);

        GLES20.glUniformMatrix4fv(mMatrixHandle, 1, false, mMVPMatrix, 0);

        // YUV frames go up as three planes: Y at full image size, U and V at half width and half
        // height. For a 1280x720 image that is 1280x720 Y bytes and 640x360 bytes each for U and
        // V, so each plane array must hold at least that many. Every plane is uploaded again on
        // each frame.
        if(dataPacket.isYuv()){
            GLES20.glUniform1i(yuvHandle, 1);
            //y
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(getTextureType(), textures[0]);
            // Sampler uniforms take the texture unit index, so units 0, 1 and 2 line up with
            // uTexture, uTexture_u and uTexture_v.
            GLES20.glUniform1i(textureHandle[0], 0);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, mImageWidth, mImageHeight, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(dataPacket.getY()));
            GlUtils.checkGlError("glTexImage2D");
            //u
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(getTextureType(), textures[1]);
            GLES20.glUniform1i(textureHandle[1], 1);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, mImageWidth / 2, mImageHeight / 2, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(dataPacket.getU()));
            GlUtils.checkGlError("glTexImage2D");
            //v
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            GLES20.glBindTexture(getTextureType(), textures[2]);
            GLES20.glUniform1i(textureHandle[2], 2);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, mImageWidth / 2, mImageHeight / 2, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(dataPacket.getV()));
            GlUtils.checkGlError("glTexImage2D");
        }else {

            GLES20.glUniform1i(yuvHandle, 0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(getTextureType(), textures[0]);
            GLES20.glUniform1i(textureHandle[0], 0);
            // Format and size come from the Bitmap itself, so mImageWidth and mImageHeight play no
            // part here.
            GLUtils.texImage2D(getTextureType(), 0, dataPacket.getBitmap(), 0);
        }

        // Draw the rect.
        onDrawArraysBegin();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mVertexCount);
        onDrawArraysAfter();

        // All three units are unbound even after a Bitmap draw. This leaves no texture, program or
        // framebuffer bound for the next filter.
        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(mTexCoordHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(getTextureType(), 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(getTextureType(), 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(getTextureType(), 0);
        GLES20.glUseProgram(0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        GLES20.glViewport(0, 0, mDisplayWidth, mDisplayHeight);

        // The color attachment of the framebuffer just drawn, for the next stage to sample.
        return mFramebufferTextures[0];
    }

}
