/*
 * Walks a model instance's mesh tree in pre-order, using an explicit stack instead of recursion.
 */
package api.graphics;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Iterates over a model instance's meshes and, depth first, their parts.
 */
public class MeshIterator implements Iterator<Mesh> {
    private final Deque<Mesh> stack = new ArrayDeque<>();

    public MeshIterator(ModelInstance instance) {
        pushAll(instance.getMeshes());
    }

    private void pushAll(List<Mesh> meshes) {
        // The list is pushed last to first, so its first mesh sits on top, is popped first, and
        // the list order is kept.
        for (int i = meshes.size() - 1; i >= 0; i--)
            stack.push(meshes.get(i));
    }

    @Override
    public boolean hasNext() {
        return !stack.isEmpty();
    }

    @Override
    public Mesh next() {
        if (stack.isEmpty())
            throw new NoSuchElementException();
        Mesh mesh = stack.pop();
        // The parts are pushed after their mesh is popped, so each mesh comes before its parts,
        // and those parts come before the mesh's next sibling.
        pushAll(mesh.getParts());
        return mesh;
    }
}
