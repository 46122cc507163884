#extension GL_OES_EGL_image_external : require
precision mediump float;

varying vec2 _uv;
uniform samplerExternalOES _cameraTexture;
uniform sampler2D _ghostTexture;
uniform float _ghostChance; // 0..100
uniform float _time;        // seconds since the loop started
uniform vec2 _ghostPos;     // in camera image coordinates
uniform float _ghostAngle;  // radians
uniform int _showMainGhost;
uniform float _trashImageAfterGhost; // 1 right after a ghost is found, fading to 0

void main() {
    // The back camera's image lies sideways to a phone held upright.
    vec2 cameraUv = vec2(1.0 - _uv.y, 1.0 - _uv.x);
    vec4 color = texture2D(_cameraTexture, cameraUv);

    if (_showMainGhost == 1) {
        vec2 d = cameraUv - _ghostPos;
        float c = cos(_ghostAngle);
        float s = sin(_ghostAngle);
        vec2 ghostUv = vec2(c * d.x - s * d.y, s * d.x + c * d.y) * 2.0 + 0.5;
        if (ghostUv == clamp(ghostUv, 0.0, 1.0)) {
            vec4 ghost = texture2D(_ghostTexture, ghostUv);
            color.rgb = mix(color.rgb, ghost.rgb, ghost.a * _ghostChance / 100.0);
        }
    }

    float noise = fract(sin(dot(_uv, vec2(12.9898, 78.233)) + _time) * 43758.5453);
    color.rgb = mix(color.rgb, vec3(noise), _trashImageAfterGhost);
    gl_FragColor = color;
}
