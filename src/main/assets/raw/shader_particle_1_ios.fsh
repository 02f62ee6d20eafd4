precision mediump float;

varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float time;
uniform vec2 resolution;
uniform float PARTICLE_COUNT; // ## 1.0, 50.0, 50.0
uniform float PARTICLE_SIZE; // ## 10.0, 1000.0, 500.0
uniform float PARTICLE_SPEED; // ## 0.0, 20.0, 9.0

float rand(vec2 co) {
    return fract(sin(dot(co, vec2(12.9898, 78.233))) * 43758.5453);
}

void main() {
    vec2 uv = textureCoordinate;
    vec4 color = texture2D(inputImageTexture, uv);
    vec2 aspect = vec2(1.0, resolution.y / max(resolution.x, 1.0));
    float sparkle = 0.0;
    // sparkles rise slowly, each at its own speed
    for (int i = 0; i < 50; i++) {
        float fi = float(i);
        if (fi >= PARTICLE_COUNT) {
            break;
        }
        float speed = PARTICLE_SPEED * 0.01 * (0.5 + rand(vec2(fi, 3.0)));
        vec2 pos = vec2(rand(vec2(fi, 1.0)), fract(rand(vec2(fi, 2.0)) + time * speed));
        float d = distance(uv * aspect, pos * aspect) * PARTICLE_SIZE / 10.0;
        float pulse = 0.5 + 0.5 * sin(time * 4.0 + fi);
        sparkle += max(0.0, 1.0 - d) * pulse;
    }
    color.rgb += vec3(1.0, 0.85, 0.95) * clamp(sparkle, 0.0, 1.0);
    gl_FragColor = color;
}
