precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float time;
uniform float strength;

void main() {
    vec2 uv = textureCoordinate;
    vec4 color = texture2D(inputImageTexture, uv);
    // three drifting copies with their channels rotated
    vec3 ghost = vec3(0.0);
    for (int i = 1; i <= 3; i++) {
        float fi = float(i);
        vec2 offset = vec2(sin(time + fi * 2.1), cos(time * 1.3 + fi)) * 0.02 * fi;
        ghost += texture2D(inputImageTexture, clamp(uv + offset, 0.0, 1.0)).gbr;
    }
    ghost /= 3.0;
    gl_FragColor = vec4(mix(color.rgb, max(color.rgb, ghost), strength), color.a);
}
