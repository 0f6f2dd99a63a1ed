/*
 * Plain holder for mesh arrays: positions, normals and texture coordinates, each with its own
 * index array. Setters keep the caller's arrays themselves, not copies, and getters return those
 * same arrays, so changes through either side show in both.
 */
package com.jalvarix.viewcore.model;

/**
 * A 3D model's vertices, normals and texture coordinates with their indices.
 */
public class Mesh {

    private Vector3[] vertices;
    /**
     * Boxed Integer arrays, so an entry can be null.
     */
    private Integer[] vertexIndices;
    private Vector3[] normals;
    private Integer[] normalIndices;
    private TexCoord[] texCoords;
    private Integer[] texCoordIndices;

    public Vector3[] getVertices() {
        return vertices;
    }

    public void setVertices(Vector3[] vertices) {
        this.vertices = vertices;
    }

    public Integer[] getVertexIndices() {
        return vertexIndices;
    }

    public void setVertexIndices(Integer[] vertexIndices) {
        this.vertexIndices = vertexIndices;
    }

    public void setNormals(Vector3[] normals) {
        this.normals = normals;
    }

    public void setNormalIndices(Integer[] normalIndices) {
        this.normalIndices = normalIndices;
    }

    public TexCoord[] getTexCoords() {
        return texCoords;
    }

    public void setTexCoords(TexCoord[] texCoords) {
        this.texCoords = texCoords;
    }

    public Integer[] getTexCoordIndices() {
        return texCoordIndices;
    }

    public void setTexCoordIndices(Integer[] texCoordIndices) {
        this.texCoordIndices = texCoordIndices;
    }
}
