/*
 * Parses Wavefront OBJ text into a Mesh. load reads an asset line by line and collects positions,
 * texture coordinates and normals. For each face it adds zero-based indices to three index lists,
 * one triangle per face or two for a four-corner face. The lists are then copied into arrays on
 * the Mesh. readFile separately returns a file system file's text, and removeEmpty strips the
 * blank tokens left by repeated spaces.
 */
package com.jalvarix.viewcore.math;

import android.content.res.Resources;

import com.jalvarix.viewcore.model.Mesh;
import com.jalvarix.viewcore.model.TexCoord;
import com.jalvarix.viewcore.model.Vector3;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class MeshLoader {

	/**
	 * Each line gets a trailing newline; on an error the stack trace is printed and the text read
	 * so far is returned, which is empty if the file never opened.
	 */
	public static String readFile(String filename) {
		StringBuilder contents = new StringBuilder();

		try {
			BufferedReader input = new BufferedReader(new FileReader(filename));

			String line = null;

			while ((line = input.readLine()) != null) {
				contents.append(line).append("\n");
			}

			input.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return contents.toString();
	}

	public static Mesh load(Resources resources, String filename) {
		// Only the text after the last dot is checked, so model.obj passes and model.obj.bak is
		// rejected before any asset is opened.
		String[] filenames = filename.split("\\.");
		if (!filenames[filenames.length - 1].equals("obj")) {
			System.out.println("obj is not exist");
			throw new IllegalArgumentException("obj is not exist");
		}

		ArrayList<Vector3> vertices = new ArrayList<Vector3>();
		ArrayList<Integer> vertexIndices = new ArrayList<Integer>();
		ArrayList<Vector3> normals = new ArrayList<Vector3>();
		ArrayList<Integer> normalIndices = new ArrayList<Integer>();
		ArrayList<TexCoord> texCoords = new ArrayList<TexCoord>();
		ArrayList<Integer> texCoordIndices = new ArrayList<Integer>();

		try {
			// Any parse or I/O error stops reading and is thrown, as a mesh built from the lines
			// parsed so far could have its index lists out of step.
			InputStream in = resources.getAssets().open(filename);

			BufferedReader is = new BufferedReader(new InputStreamReader(in));
			String line = null;

			while ((line = is.readLine()) != null) {
				// Splitting on single spaces turns a run of spaces into empty tokens, so v  1 2 3
				// would have an empty second token; removeEmpty drops them so fields can be read
				// by position.
				String[] currentLineTokens = line.split(" ");
				currentLineTokens = removeEmpty(currentLineTokens);

				if (currentLineTokens.length == 0)
					continue;
				// Only a lone # token is skipped here; other unknown keywords match no branch
				// below and are ignored too.
				if (currentLineTokens[0].equals("#")) 
					continue;
				
				if (currentLineTokens[0].equals("v")) { // 정점
					vertices.add(new Vector3(
							Float.parseFloat(currentLineTokens[1]), 
							Float.parseFloat(currentLineTokens[2]), 
							Float.parseFloat(currentLineTokens[3])));
				} else if (currentLineTokens[0].equals("f")) { // 정점 인덱스
					// OBJ indices start at 1, so each is shifted down: the corner 3/5/7 gives
					// vertex 2, texture coordinate 4 and normal 6.
					vertexIndices.add(Integer.parseInt(currentLineTokens[1].split("/")[0]) - 1);
					vertexIndices.add(Integer.parseInt(currentLineTokens[2].split("/")[0]) - 1);
					vertexIndices.add(Integer.parseInt(currentLineTokens[3].split("/")[0]) - 1);

					// A four-corner face 1 2 3 4 becomes the triangles (1, 2, 3) and (1, 3, 4);
					// corners past the fourth are not read.
					if (currentLineTokens.length > 4) {
						vertexIndices.add(Integer.parseInt(currentLineTokens[1].split("/")[0]) - 1);
						vertexIndices.add(Integer.parseInt(currentLineTokens[3].split("/")[0]) - 1);
						vertexIndices.add(Integer.parseInt(currentLineTokens[4].split("/")[0]) - 1);
					}

					// The normal is the third slash field, so every corner must have one; a corner
					// such as 3/5 has no third field, and the resulting exception is rethrown by
					// the catch below.
					normalIndices.add(Integer.parseInt(currentLineTokens[1].split("/")[2]) - 1);
					normalIndices.add(Integer.parseInt(currentLineTokens[2].split("/")[2]) - 1);
					normalIndices.add(Integer.parseInt(currentLineTokens[3].split("/")[2]) - 1);

					if (currentLineTokens.length > 4) {
						normalIndices.add(Integer.parseInt(currentLineTokens[1].split("/")[2]) - 1);
						normalIndices.add(Integer.parseInt(currentLineTokens[3].split("/")[2]) - 1);
						normalIndices.add(Integer.parseInt(currentLineTokens[4].split("/")[2]) - 1);
					}

					// A corner like 3//7 has no texture index, so 0 fills its slot to keep this
					// list the same length as the other two.
					if (currentLineTokens[1].contains("//")) {
						texCoordIndices.add(0);
					} else {
						texCoordIndices.add(Integer.parseInt(currentLineTokens[1].split("/")[1]) - 1);
					}

					if (currentLineTokens[2].contains("//")) {
						texCoordIndices.add(0);
					} else {
						texCoordIndices.add(Integer.parseInt(currentLineTokens[2].split("/")[1]) - 1);
					}

					if (currentLineTokens[3].contains("//")) {
						texCoordIndices.add(0);
					} else {
						texCoordIndices.add(Integer.parseInt(currentLineTokens[3].split("/")[1]) - 1);
					}

					if (currentLineTokens.length > 4) {
						if (currentLineTokens[1].contains("//")) {
							texCoordIndices.add(0);
						} else {
							texCoordIndices.add(Integer.parseInt(currentLineTokens[1].split("/")[1]) - 1);
						}

						if (currentLineTokens[3].contains("//")) {
							texCoordIndices.add(0);
						} else {
							texCoordIndices.add(Integer.parseInt(currentLineTokens[3].split("/")[1]) - 1);
						}

						if (currentLineTokens[4].contains("//")) {
							texCoordIndices.add(0);
						} else {
							texCoordIndices.add(Integer.parseInt(currentLineTokens[4].split("/")[1]) - 1);
						}
					}
				} else if (currentLineTokens[0].equals("vt")) { // 텍스처 좌표
					texCoords.add(new TexCoord(Float.parseFloat(currentLineTokens[1]), 
							Float.parseFloat(currentLineTokens[2])));
				} else if (currentLineTokens[0].equals("vn")) { // 정점 법선
					normals.add(new Vector3(
							Float.parseFloat(currentLineTokens[1]), 
							Float.parseFloat(currentLineTokens[2]), 
							Float.parseFloat(currentLineTokens[3])));
				}
			}

			is.close();
		} catch (Exception e) {
			throw new IllegalArgumentException("obj can't be read: " + filename, e);
		}

		// Each face adds three or six entries to every index list, so position i in each list
		// refers to the same triangle corner.
		Mesh mesh = new Mesh();

		Vector3[] newVertices = new Vector3[vertices.size()];
		vertices.toArray(newVertices);
		mesh.setVertices(newVertices);

		Integer[] newVertexIndices = new Integer[vertexIndices.size()];
		vertexIndices.toArray(newVertexIndices);
		mesh.setVertexIndices(newVertexIndices);

		Vector3[] newNormals = new Vector3[normals.size()];
		normals.toArray(newNormals);
		mesh.setNormals(newNormals);
		
		Integer[] newNormalIndices = new Integer[normalIndices.size()];
		normalIndices.toArray(newNormalIndices);
		mesh.setNormalIndices(newNormalIndices);
		
		TexCoord[] newTexCoords = new TexCoord[texCoords.size()];
		texCoords.toArray(newTexCoords);
		mesh.setTexCoords(newTexCoords);
		
		Integer[] newTexCoordIndices = new Integer[texCoordIndices.size()];
		texCoordIndices.toArray(newTexCoordIndices);
		mesh.setTexCoordIndices(newTexCoordIndices);
		
		return mesh;
	}

	/**
	 * Keeps order; an input of only empty strings gives a zero-length array, which load skips as a
	 * blank line.
	 */
	public static String[] removeEmpty(String[] input) {
		ArrayList<String> items = new ArrayList<String>();

		for (String item : input) {
			if (!item.equals("")) {
				items.add(item);
			}
		}

		String[] returnItems = new String[items.size()];
		items.toArray(returnItems);

		return returnItems;
	}
}
