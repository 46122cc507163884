// Full-screen quad: _position runs from -1 to 1, _uv from 0 to 1 over the screen.
attribute vec2 _position;
varying vec2 _uv;

void main() {
    _uv = _position * 0.5 + 0.5;
    gl_Position = vec4(_position, 0.0, 1.0);
}
